#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml from the first commit's R.java.

Every resource defined under src/main/res is pinned to its R.java id; every R.java id name is
declared and pinned, so that aapt numbers resources as R.java does. Run from the project root
after adding resources; the build's check-r-ids.sh then proves the ids.
"""
import os, re, sys
import xml.etree.ElementTree as ET

RJAVA = 'src/main/java/com/yy/caishe/R.java'
RES = 'src/main/res'
ids = {}
kind = None
for line in open(RJAVA, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
    if m and kind != 'styleable':
        ids.setdefault(kind, {})[m.group(1)] = m.group(2).lower()

defined = {}
def add(t, name):
    defined.setdefault(t, set()).add(name)

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'style': 'style', 'bool': 'bool',
              'integer': 'integer', 'drawable': 'drawable', 'attr': 'attr', 'plurals': 'plurals'}
for d in sorted(os.listdir(RES)):
    base = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(RES, d))):
        path = os.path.join(RES, d, f)
        if base != 'values':
            add(base, f.split('.')[0])
            continue
        if f in ('public.xml', 'ids.xml'):
            continue
        for el in ET.parse(path).getroot():
            name = el.get('name')
            if el.tag == 'declare-styleable':
                for a in el:
                    if a.tag == 'attr' and ':' not in a.get('name'):
                        add('attr', a.get('name'))
            elif el.tag == 'item':
                add(el.get('type'), name)
            elif el.tag in VALUE_TAGS:
                add(VALUE_TAGS[el.tag], name)

pub = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by src/build/pin-ids.py: each resource keeps its R.java id. -->', '<resources>']
missing = []
for t in sorted(defined):
    for name in sorted(defined[t]):
        rid = ids.get(t, {}).get(name.replace('.', '_'))
        if rid is None:
            missing.append(t + '/' + name)
        else:
            pub.append('    <public type="%s" name="%s" id="%s"/>' % (t, name, rid))
for name in sorted(ids.get('id', {})):
    pub.append('    <public type="id" name="%s" id="%s"/>' % (name, ids['id'][name]))
pub.append('</resources>')
open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8').write('\n'.join(pub) + '\n')
idx = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
idx += ['    <item type="id" name="%s"/>' % n for n in sorted(ids.get('id', {}))]
idx.append('</resources>')
open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8').write('\n'.join(idx) + '\n')
if missing:
    sys.exit('not in R.java: ' + ' '.join(missing))
